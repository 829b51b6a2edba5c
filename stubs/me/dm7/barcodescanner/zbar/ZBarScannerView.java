// Stand-in for the dm7 zbar scanner (a camera device; the served AAR needs Android-only native libraries): a FrameLayout that keeps its result handler; no camera delivers codes by itself.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.widget.FrameLayout;

public class ZBarScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;
    private boolean previewing;

    public ZBarScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        previewing = true;
    }

    public void stopCamera() {
        previewing = false;
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        previewing = true;
    }

    /** What the camera would do on reading a code: hands it to the handler while previewing, once. */
    public void scan(String contents) {
        if (!previewing || resultHandler == null) return;
        previewing = false;
        Result result = new Result();
        result.setContents(contents);
        resultHandler.handleResult(result);
    }
}
