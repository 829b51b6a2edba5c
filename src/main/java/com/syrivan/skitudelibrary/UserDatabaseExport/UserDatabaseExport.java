package com.syrivan.skitudelibrary.UserDatabaseExport;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UserDatabaseExport {

	private static final String LOG_TAG = "UserDatabaseExport";

	private static String EMAIL_ADDRESS =  "info@company.example";
	private static int SEND_EMAIL_REQUEST = 1;
	private static Context _context;
	private static Activity _activity;
	private static String _username;

	/**
	 * Function that takes the different databases used by the app
	 * and creates a zip file with them. This zip file will be
	 * attached to a mail and sent to an email address.
	 * @param activity - Activity whose context is used to get the
	 *  databases.
	 **/
	public static void getDatabases(Activity activity){

		// The application context resolves database paths and preferences; the activity itself is
		// kept because startActivityForResult and the toast need it.
		_context = activity.getApplicationContext();
		_activity = activity;
		
		_username = SharedPreferencesHelper.getInstance(_context).getString("username", "");

		// Only the parent directory is used, so all four exported databases must sit in that same
		// directory.
		String databaseDirectory = _context.getDatabasePath("bratadex_tracking").getParent();

		String[] filesToExport = {
				
		    databaseDirectory + "/bratadex_tracking",
		    databaseDirectory + "/bratadex_ff",
			databaseDirectory + "/bratadex_geophoto",
            databaseDirectory + "/fav_resorts"};


		String zipFilePath = Utils.getLogsPathFile(_context).getPath();
		// One Date feeds both formats, so the file name and the mail subject show the same moment.
		Date timestamp = new Date();
		// Zip file name
		String zipFileName = "log_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(timestamp);
		String mailSubjectTimestamp = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(timestamp);
		// Call zip function to create zip file
		zip(filesToExport, zipFilePath + "/" + zipFileName);

		// zip catches its own exceptions, so the mail is built even when the archive was not
		// written.
		sendEmail(zipFilePath, zipFileName, mailSubjectTimestamp, EMAIL_ADDRESS);
		
	}

	/**
	 * Function that creates the zip file.
	 * @param files - The databases (and their route) in an array.
	 * @param zipFile - The location to create the zip file.
	 **/
	public static void zip(String[] files, String zipFile) {
		try  {
			// Create output stream for new zip file
			FileOutputStream dest = new FileOutputStream(zipFile);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));

			int BUFFER = 1024; 
			byte data[] = new byte[BUFFER]; 
			// Get all files inside the files array
			for (int i = 0; i < files.length; i++) {

				// A missing database throws here, and the catch below ends the loop, so the files
				// after it are not added.
				FileInputStream fi = new FileInputStream(files[i]);
				// Each file is a new Zip entry
				BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
				int lastIndex = files[i].lastIndexOf("/");
				// Entries keep only the name after the last slash, so two paths ending in the same
				// name give duplicate entries, which putNextEntry rejects.
				ZipEntry entry = new ZipEntry(files[i].substring(lastIndex+1));
				out.putNextEntry(entry);

				int count;
				// Write zipped file
				while ((count = origin.read(data, 0, BUFFER)) != -1) { 
					out.write(data, 0, count);
				}
				origin.close();
			}
			out.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Function that sends the email.
	 * @param path - Path of the zip file.
	 * @param filename - Name of the zip file.
	 * @param timestamp - Time stamp with the format dd/MM/yyyy HH:mm:ss
	 * @param emailAddress - Email address to send the zip file.
	 **/
	private static void sendEmail(String path, String filename, String timestamp, String emailAddress){

		File fileLocation = new File(path, filename);
		Uri pathToMyAttachedFile = Uri.fromFile(fileLocation );

		// ACTION_SENDTO with a mailto: Uri limits the choice to apps that handle email.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		// Set the recipient email address
		emailIntent.setData(Uri.parse("mailto:" + emailAddress));
		// Add the attachment as a file Uri
		emailIntent.putExtra(Intent.EXTRA_STREAM, pathToMyAttachedFile);
		// Set the mail subject
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, _username + " app logs " + timestamp);
		// Set the message body
		String bodyText = Utils.getEmailBody(_context, _username, SharedPreferencesHelper.getInstance(_context).getString("registration_id", ""));
		emailIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
		
        try {
        	// The result comes back to the activity's onActivityResult with request code
        	// SEND_EMAIL_REQUEST.
        	_activity.startActivityForResult(emailIntent, SEND_EMAIL_REQUEST);
        } catch (ActivityNotFoundException e) {
        	// Shown when no installed app handles the mailto: intent.
        	Toast.makeText(_activity, R.string.toastExit, Toast.LENGTH_SHORT).show();
        }

	}
	
}
