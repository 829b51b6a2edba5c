// Stand-in for the dm7 zbar scanner (a camera device; the served AAR needs Android-only native libraries): a scanned code.
package me.dm7.barcodescanner.zbar;

public class Result {
    private String contents;

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }
}
