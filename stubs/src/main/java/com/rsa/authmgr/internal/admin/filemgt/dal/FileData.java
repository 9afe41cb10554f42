// Stand-in for the host's stored file (com.rsa.authmgr.internal.admin.filemgt.dal.FileData): a name and its content.
package com.rsa.authmgr.internal.admin.filemgt.dal;

public class FileData {
    private final String fileName;
    private final Content fileContent;

    public FileData(String fileName, byte[] content) {
        this.fileName = fileName;
        this.fileContent = new Content(content);
    }

    public String getFileName() {
        return fileName;
    }

    public Content getFileContent() {
        return fileContent;
    }

    public static class Content {
        private final byte[] content;

        Content(byte[] content) {
            this.content = content;
        }

        public byte[] getContent() {
            return content;
        }
    }
}
