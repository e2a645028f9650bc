package co.valmera.app.data.model.notices.history;

import android.net.Uri;

import co.valmera.app.data.model.GsonParcelable;

/**
 * A file attached to an announcement, homework, chat or folder: on the server (url, fileName,
 * format) or picked on the device and not sent yet (localPath, and the picker's pathUri).
 * isUploaded: 0 not yet, 1 done, 2 failed. id is -1 until the server gives one.
 */
public class Attachment extends GsonParcelable {
    public static final Creator<Attachment> CREATOR = creator(Attachment.class);

    private int id = -1;
    private String url = "";
    private String fileName;
    private String format;
    private String createdByName;
    private String localPath;
    private String pathUri;
    private int isUploaded;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFormat() {
        return format;
    }

    public String getCreatedByName() {
        return createdByName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public Uri getPathUri() {
        return pathUri == null ? null : Uri.parse(pathUri);
    }

    public void setPathUri(Uri pathUri) {
        this.pathUri = pathUri == null ? null : pathUri.toString();
    }

    public int getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }
}
