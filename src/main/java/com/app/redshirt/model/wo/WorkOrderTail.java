/*
 * One message of a work order conversation: its text plus up to six image URLs, each in its own
 * slot. The username prefix rule tells staff messages apart from the user's.
 */
package com.app.redshirt.model.wo;

/**
 * 工单的一条沟通记录，username 以 haj- 开头的为客服
 */
public class WorkOrderTail {

    /**
     * Compared by prefix to decide whether a message came from staff, so its exact text matters.
     */
    private String username;//用户名
    private String content;//内容
    /**
     * The six images are separate fields rather than a list, so a reader collects file1OSS through
     * file6OSS and skips the nulls. A seventh image has no place to go.
     */
    private String file1OSS;//图片1
    private String file2OSS;//图片2
    private String file3OSS;//图片3
    private String file4OSS;//图片4
    private String file5OSS;//图片5
    private String file6OSS;//图片6

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFile1OSS() {
        return file1OSS;
    }

    public void setFile1OSS(String file1OSS) {
        this.file1OSS = file1OSS;
    }

    public String getFile2OSS() {
        return file2OSS;
    }

    public void setFile2OSS(String file2OSS) {
        this.file2OSS = file2OSS;
    }

    public String getFile3OSS() {
        return file3OSS;
    }

    public void setFile3OSS(String file3OSS) {
        this.file3OSS = file3OSS;
    }

    public String getFile4OSS() {
        return file4OSS;
    }

    public void setFile4OSS(String file4OSS) {
        this.file4OSS = file4OSS;
    }

    public String getFile5OSS() {
        return file5OSS;
    }

    public void setFile5OSS(String file5OSS) {
        this.file5OSS = file5OSS;
    }

    public String getFile6OSS() {
        return file6OSS;
    }

    public void setFile6OSS(String file6OSS) {
        this.file6OSS = file6OSS;
    }
}
