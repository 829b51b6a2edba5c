// Stand-in for the app's servers: the paths it answers and how it works out each answer.
package server;

import server.ResortServer.Answer;
import server.ResortServer.Handler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

final class Routes {

    private Routes() {
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The push messages as the app reads them, marked read for the device. */
    private static Answer pushes(ResortServer s, String deviceToken, List<Map<String, Object>> rows) throws Exception {
        JSONArray answer = new JSONArray();
        for (Map<String, Object> row : rows) {
            JSONObject element = new JSONObject().put("option", row.get("option"));
            if (row.get("element_id") != null) element.put("id", row.get("element_id"));
            answer.put(new JSONObject().put("title", row.get("title")).put("url", row.get("url")).put("element", element)
                    .put("aps", new JSONObject().put("alert", new JSONObject().put("body", row.get("body")))));
            s.update("INSERT OR IGNORE INTO push_reads VALUES (?, ?)", deviceToken, row.get("id"));
        }
        return Answer.json(answer);
    }

    /** A challenge's standings, ranked from the results, with the user's own entry as "me". */
    private static JSONObject standings(ResortServer s, int challenge, String category, String username) throws Exception {
        Map<String, Object> how = s.query("SELECT * FROM challenge_rankings WHERE challenge_id = ?", challenge).get(0);
        List<Map<String, Object>> rows = s.query("SELECT r.username, r.value, r.value2, u.avatar FROM results r LEFT JOIN users u ON u.username = r.username"
                + " WHERE r.challenge_id = ? AND r.category = ? ORDER BY CASE WHEN ? = 1 THEN -r.value ELSE r.value END", challenge, category, how.get("showorder"));
        JSONArray ranking = new JSONArray();
        JSONObject me = new JSONObject().put("username", username).put("position", "").put("value", "");
        for (int i = 0; i < rows.size(); i++) {
            Map<String, Object> row = rows.get(i);
            JSONObject entry = new JSONObject().put("position", String.valueOf(i + 1)).put("username", row.get("username"))
                    .put("value", String.valueOf(((Number) row.get("value")).longValue())).put("value2", row.get("value2"))
                    .put("avatar", row.get("avatar") != null ? row.get("avatar") : "");
            ranking.put(entry);
            if (username.equals(row.get("username"))) me = entry;
        }
        return new JSONObject().put("ranking", ranking).put("me", me);
    }

    /** A session for the user: a new id, kept as the user's. */
    private static Answer session(ResortServer s, String username) throws Exception {
        String sessionid = java.util.UUID.randomUUID().toString();
        s.update("UPDATE users SET sessionid = ? WHERE username = ?", sessionid, username);
        Map<String, Object> user = s.query("SELECT * FROM users WHERE username = ?", username).get(0);
        return Answer.json(new JSONObject().put("result", "success").put("sessionid", sessionid).put("fullname", user.get("fullname")));
    }

    static void register(Map<Pattern, Handler> routes) {
        // the databases the app downloads
        routes.put(Pattern.compile("/rtdata/db/RTDATA_(\\d+)\\.db\\.zip"),
                (s, r) -> s.zippedDatabase("rtdata_" + r.match.group(1) + ".sql", "RTDATA_" + r.match.group(1) + ".db"));
        routes.put(Pattern.compile("/pois/db/POIS_(\\d+)\\.db\\.zip"),
                (s, r) -> s.zippedDatabase("pois_" + r.match.group(1) + ".sql", "POIS_" + r.match.group(1) + ".db"));
        routes.put(Pattern.compile("/appdata/db/AppData\\.db\\.zip"), (s, r) -> s.zippedDatabase("appdata.sql", "AppData.db"));
        routes.put(Pattern.compile("/strings/db/Strings\\.db\\.zip"), (s, r) -> s.zippedDatabase("strings.sql", "Strings.db"));
        routes.put(Pattern.compile("/bratadexdata/db/BratadexData\\.db\\.zip"), (s, r) -> s.zippedDatabase("bratadexdata.sql", "BratadexData.db"));
        routes.put(Pattern.compile("/bratadexdata/version\\.php"),
                (s, r) -> Answer.text(String.valueOf(s.query("SELECT value FROM config WHERE key = 'bratadexdata_version'").get(0).get("value"))));

        // pictures: slope plans, banners, webcams, icons... (an icon's density folder is not needed)
        routes.put(Pattern.compile("/(?:images|icons(?:/[^/]+)?)/([A-Za-z0-9_.-]+\\.png)"), (s, r) -> s.file("images/" + r.match.group(1), "image/png"));

        // push messages
        routes.put(Pattern.compile("/push/getUnreadPushMessages\\.php"), (s, r) -> pushes(s, r.param("device_token"),
                s.query("SELECT * FROM pushes WHERE id NOT IN (SELECT push_id FROM push_reads WHERE device_token = ?) ORDER BY id", r.param("device_token"))));
        routes.put(Pattern.compile("/push/getPushFromID\\.php"), (s, r) -> pushes(s, r.param("device_token"),
                s.query("SELECT * FROM pushes WHERE id = ?", r.param("idpush"))));

        // uploads: the file comes base64-encoded in "file", its data in the other fields
        routes.put(Pattern.compile("/(users/uploadAvatar|geophotos/uploadGeophoto|tracks/uploadTrack)\\.php"), (s, r) -> {
            String kind = r.match.group(1).substring(r.match.group(1).indexOf('/') + 1);
            JSONObject data = new JSONObject();
            for (Map.Entry<String, String> field : r.params.entrySet())
                if (!field.getKey().equals("file")) data.put(field.getKey(), field.getValue());
            Object id;
            synchronized (s) {
                s.update("INSERT INTO uploads(kind, username, timestamp, data, file) VALUES (?, ?, ?, ?, ?)", kind, r.param("username"),
                        r.param("timestamp"), data.toString(), Base64.getDecoder().decode(r.param("file")));
                id = s.query("SELECT last_insert_rowid() AS id").get(0).get("id");
            }
            String extension = kind.equals("uploadTrack") ? "kml" : "jpg";
            return Answer.json(new JSONObject().put("result", "success").put("url", "https://data.resortapp.example/uploads/" + id + "." + extension));
        });
        routes.put(Pattern.compile("/uploads/(\\d+)\\.(kml|jpg)"), (s, r) -> {
            List<Map<String, Object>> rows = s.query("SELECT file FROM uploads WHERE id = ?", Long.valueOf(r.match.group(1)));
            return rows.isEmpty() ? Answer.notFound()
                    : new Answer(200, r.match.group(2).equals("kml") ? "application/vnd.google-earth.kml+xml" : "image/jpeg", (byte[]) rows.get(0).get("file"));
        });

        // favourite resorts: the list as "58,60", and the app's list ("[58, 60]") stored as the user's
        routes.put(Pattern.compile("/users/getFavorites\\.php"), (s, r) -> {
            String username = new String(Base64.getMimeDecoder().decode(r.param("usernameb64")), "UTF-8");
            StringBuilder ids = new StringBuilder();
            for (Map<String, Object> row : s.query("SELECT resort_id FROM favorites WHERE username = ? ORDER BY resort_id", username))
                ids.append(ids.length() > 0 ? "," : "").append(row.get("resort_id"));
            return Answer.json(new JSONObject().put("result", "success").put("message", ids.toString()));
        });
        routes.put(Pattern.compile("/users/updateFavorites\\.php"), (s, r) -> {
            s.update("DELETE FROM favorites WHERE username = ?", r.param("username"));
            for (String id : r.param("favorites").replaceAll("[\\[\\] ]", "").split(","))
                if (!id.isEmpty()) s.update("INSERT OR IGNORE INTO favorites VALUES (?, ?)", r.param("username"), Long.valueOf(id));
            return Answer.json(new JSONObject().put("result", "success"));
        });

        // challenges: who takes part, joining and leaving, standings
        routes.put(Pattern.compile("/challenges/listChallenges\\.php"), (s, r) -> {
            JSONArray joined = new JSONArray();
            for (Map<String, Object> row : s.query("SELECT challenge_id FROM participants WHERE username = ? ORDER BY challenge_id", r.param("username")))
                joined.put(new JSONObject().put("id", String.valueOf(row.get("challenge_id"))));
            return Answer.json(new JSONObject().put("challenge", joined));
        });
        routes.put(Pattern.compile("/challenges/inputChallenges\\.php"), (s, r) -> {
            if (s.query("SELECT 1 FROM users WHERE username = ?", r.param("username")).isEmpty())
                return Answer.json(new JSONObject().put("result", "fail"));
            if (r.param("action").equals("join"))
                s.update("INSERT OR IGNORE INTO participants VALUES (?, ?)", Long.valueOf(r.param("challenge_id")), r.param("username"));
            else
                s.update("DELETE FROM participants WHERE challenge_id = ? AND username = ?", Long.valueOf(r.param("challenge_id")), r.param("username"));
            return Answer.json(new JSONObject().put("result", "success"));
        });
        routes.put(Pattern.compile("/getStandings\\.php"), (s, r) -> {
            int challenge = Integer.parseInt(r.param("challenge_id"));
            String username = new String(Base64.getMimeDecoder().decode(r.param("username")), "UTF-8");
            List<Map<String, Object>> how = s.query("SELECT * FROM challenge_rankings WHERE challenge_id = ?", challenge);
            if (how.isEmpty()) return Answer.json(new JSONObject().put("rankings", new JSONObject().put("ranking", new JSONArray())));
            JSONObject answer = new JSONObject().put("type", how.get(0).get("type")).put("value1_type", how.get(0).get("value1_type"))
                    .put("value2_type", how.get(0).get("value2_type")).put("showorder", how.get(0).get("showorder"));
            String categories = String.valueOf(how.get(0).get("categories"));
            if (categories.isEmpty()) return Answer.json(answer.put("rankings", standings(s, challenge, "", username)));
            JSONArray byCategory = new JSONArray();
            for (String category : categories.split(","))
                byCategory.put(standings(s, challenge, category, username).put("category", category));
            return Answer.json(answer.put("categories", new JSONArray(categories.split(","))).put("rankings", byCategory));
        });

        // contacts (family and friends)
        routes.put(Pattern.compile("/ff/searchUsersbyGroups\\.php"), (s, r) -> {
            JSONArray users = new JSONArray();
            for (Map<String, Object> row : s.query("SELECT username FROM users WHERE username LIKE ? AND username != ? ORDER BY username",
                    "%" + r.param("usernamesearch") + "%", r.param("username")))
                users.put(row.get("username"));
            return Answer.json(new JSONObject().put("result", "success").put("users", users));
        });
        routes.put(Pattern.compile("/ff/addContact\\.php"), (s, r) -> {
            if (s.query("SELECT 1 FROM users WHERE username = ?", r.param("unamecontact")).isEmpty())
                return Answer.json(new JSONObject().put("result", "fail").put("message", "nouser"));
            if (!s.query("SELECT 1 FROM contacts WHERE username = ? AND contact = ?", r.param("username"), r.param("unamecontact")).isEmpty())
                return Answer.json(new JSONObject().put("result", "fail").put("message", "alredycontacts"));
            s.update("INSERT INTO contacts VALUES (?, ?, 'waiting')", r.param("username"), r.param("unamecontact"));
            return Answer.json(new JSONObject().put("result", "success").put("message", "added"));
        });
        routes.put(Pattern.compile("/ff/getWaitingContacts\\.php"), (s, r) -> {
            JSONArray waiting = new JSONArray();
            for (Map<String, Object> row : s.query("SELECT username FROM contacts WHERE contact = ? AND status = 'waiting'", r.param("username")))
                waiting.put(row.get("username"));
            return Answer.json(new JSONObject().put("result", "success").put("contacts", waiting));
        });
        routes.put(Pattern.compile("/ff/confirmContact\\.php"), (s, r) -> {
            if (s.update("UPDATE contacts SET status = 'confirmed' WHERE username = ? AND contact = ? AND status = 'waiting'",
                    r.param("unamecontactconfirm"), r.param("username")) == 0)
                return Answer.json(new JSONObject().put("result", "fail"));
            s.update("INSERT OR REPLACE INTO contacts VALUES (?, ?, 'confirmed')", r.param("username"), r.param("unamecontactconfirm"));
            return Answer.json(new JSONObject().put("result", "success"));
        });
        routes.put(Pattern.compile("/ff/deleteContact\\.php"), (s, r) -> {
            s.update("DELETE FROM contacts WHERE (username = ? AND contact = ?) OR (username = ? AND contact = ?)",
                    r.param("username"), r.param("unamecontact"), r.param("unamecontact"), r.param("username"));
            return Answer.json(new JSONObject().put("result", "success"));
        });
        routes.put(Pattern.compile("/ff/updateLocation\\.php"), (s, r) -> {
            s.update("INSERT OR REPLACE INTO positions VALUES (?, ?, ?, ?)", r.param("username"), Double.valueOf(r.param("newlat")),
                    Double.valueOf(r.param("newlon")), r.param("timestamp"));
            return Answer.json(new JSONObject().put("result", "success"));
        });
        routes.put(Pattern.compile("/ff/getContactsWithPositionIncludeOffline\\.php"), (s, r) -> {
            JSONArray contacts = new JSONArray();
            for (Map<String, Object> row : s.query("SELECT c.contact, u.avatar, p.lat, p.lon, p.timestamp FROM contacts c JOIN users u ON u.username = c.contact"
                    + " LEFT JOIN positions p ON p.username = c.contact WHERE c.username = ? AND c.status = 'confirmed' ORDER BY c.contact", r.param("username"))) {
                JSONObject contact = new JSONObject().put("username", row.get("contact")).put("avatarurl", row.get("avatar") != null ? row.get("avatar") : "")
                        .put("timestamp", row.get("timestamp") != null ? row.get("timestamp") : "");
                contact.put("lat", row.get("lat") != null ? String.valueOf(row.get("lat")) : "");
                contact.put("lon", row.get("lon") != null ? String.valueOf(row.get("lon")) : "");
                contacts.put(contact);
            }
            return Answer.json(new JSONObject().put("result", "success").put("contacts", contacts));
        });

        // accounts: log in, register, log out, accepted conditions, avatar, profile settings
        routes.put(Pattern.compile("/users/login\\.php"), (s, r) -> {
            if (s.query("SELECT 1 FROM users WHERE username = ? AND password = ?", r.param("username"), r.param("password")).isEmpty())
                return Answer.json(new JSONObject().put("result", "fail").put("message", "wronglogin"));
            return session(s, r.param("username"));
        });
        routes.put(Pattern.compile("/users/register\\.php"), (s, r) -> {
            if (r.param("username").isEmpty() || r.param("password").isEmpty()
                    || !s.query("SELECT 1 FROM users WHERE username = ?", r.param("username")).isEmpty())
                return Answer.json(new JSONObject().put("result", "fail").put("message", "userexists"));
            s.update("INSERT INTO users VALUES (?, ?, ?, ?, '', '')", r.param("username"), r.param("password"), r.param("fullname"), r.param("email"));
            return session(s, r.param("username"));
        });
        routes.put(Pattern.compile("/users/logoutUser\\.php"), (s, r) -> {
            s.update("UPDATE users SET sessionid = '' WHERE username = ? AND sessionid = ?", r.param("username"), r.param("sessionid"));
            return Answer.json(new JSONObject().put("result", "success"));
        });
        routes.put(Pattern.compile("/setAcceptedUsageConditions\\.php"), (s, r) -> {
            s.update("INSERT OR IGNORE INTO accepted_conditions VALUES (?, ?)", r.param("username"), r.param("id_conditions"));
            return Answer.json(new JSONObject().put("result", "success"));
        });
        routes.put(Pattern.compile("/users/getUserAvatar\\.php"), (s, r) -> {
            List<Map<String, Object>> avatar = s.query("SELECT avatar FROM users WHERE username = ?", r.param("username"));
            List<Map<String, Object>> uploaded = s.query("SELECT MAX(id) AS id FROM uploads WHERE kind = 'uploadAvatar' AND username = ?", r.param("username"));
            if (uploaded.get(0).get("id") != null) return Answer.text("https://data.resortapp.example/uploads/" + uploaded.get(0).get("id") + ".jpg");
            return Answer.text(avatar.isEmpty() ? "" : String.valueOf(avatar.get(0).get("avatar")));
        });
        routes.put(Pattern.compile("/users/getProfileSettings\\.php"), (s, r) -> {
            JSONObject settings = new JSONObject();
            for (Map<String, Object> row : s.query("SELECT key, value FROM profile_settings WHERE username = ?", r.param("username")))
                settings.put(String.valueOf(row.get("key")), ((Number) row.get("value")).intValue() == 1);
            return Answer.json(new JSONObject().put("result", "success").put("settings", settings));
        });
        routes.put(Pattern.compile("/users/setProfileSettings\\.php"), (s, r) -> {
            s.update("INSERT OR REPLACE INTO profile_settings VALUES (?, ?, ?)", r.param("username"), r.param("key"),
                    Boolean.parseBoolean(r.param("value")) ? 1 : 0);
            return Answer.json(new JSONObject().put("result", "success"));
        });

        // the timeline: what the users uploaded, newest first, a page of 10 at a time
        routes.put(Pattern.compile("/users/getTimeline\\.php"), (s, r) -> {
            String type = r.param("type").isEmpty() ? "own" : r.param("type");
            String users = type.equals("own") ? "username = ?" : type.equals("friends")
                    ? "username IN (SELECT contact FROM contacts WHERE username = ? AND status = 'confirmed')" : "username != ?";
            int page = r.param("page").isEmpty() ? 0 : Integer.parseInt(r.param("page"));
            List<Map<String, Object>> rows = s.query("SELECT * FROM uploads WHERE kind IN ('uploadTrack', 'uploadGeophoto') AND " + users
                    + " ORDER BY CAST(timestamp AS INTEGER) DESC, id DESC LIMIT 11 OFFSET ?", r.param("username"), page * 10);
            JSONArray items = new JSONArray();
            for (int i = 0; i < Math.min(10, rows.size()); i++) {
                Map<String, Object> row = rows.get(i);
                JSONObject data = new JSONObject(String.valueOf(row.get("data")));
                boolean track = row.get("kind").equals("uploadTrack");
                String url = "https://data.resortapp.example/uploads/" + row.get("id") + (track ? ".kml" : ".jpg");
                items.put(new JSONObject().put("id", row.get("id")).put("type", track ? "track" : "foto").put("username", row.get("username"))
                        .put("timestamp", row.get("timestamp")).put("name", data.optString("name")).put("track_type", data.optString("type"))
                        .put("distance", data.optString("distance")).put("duration", data.optString("duration"))
                        .put("resort_id", data.optString("id_resort", "0")).put("url", url).put("thumbnail", track ? "" : url));
            }
            return Answer.json(new JSONObject().put("result", "success").put("items", items).put("more", rows.size() > 10));
        });
        // a user's statistics, from the tracks they uploaded
        routes.put(Pattern.compile("/users/getStatistics\\.php"), (s, r) -> {
            long tracks = 0, time = 0;
            double distance = 0;
            java.util.Set<String> days = new java.util.HashSet<>();
            for (Map<String, Object> row : s.query("SELECT data FROM uploads WHERE kind = 'uploadTrack' AND username = ?", r.param("username"))) {
                JSONObject data = new JSONObject(String.valueOf(row.get("data")));
                tracks++;
                distance += data.optDouble("distance", 0);
                time += data.optLong("duration", 0) / 1000;
                days.add(data.optString("date"));
            }
            return Answer.json(new JSONObject().put("result", "success").put("bratadex_statistics", new JSONObject()
                    .put("tracks_different", tracks).put("days_different", days.size()).put("distance_total", distance).put("time_total", time)));
        });

        // app sessions and push tokens
        routes.put(Pattern.compile("/setNewAppSession\\.php"), (s, r) -> {
            s.update("INSERT INTO sessions VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", r.param("app_id"), r.param("app_version"), r.param("username"),
                    r.param("device_token"), r.param("id_resort"), r.param("lang"), r.param("lat"), r.param("lon"), now());
            return Answer.json("{\"result\":\"success\"}");
        });
        routes.put(Pattern.compile("/users/setDeviceToken\\.php"), (s, r) -> {
            s.update("INSERT OR REPLACE INTO device_tokens VALUES (?, ?, ?, ?, ?, ?)", r.param("device_token"), r.param("username"),
                    r.param("resort_id"), r.param("app_id"), r.param("app_version"), now());
            return Answer.json("{\"result\":\"success\"}");
        });
    }
}
