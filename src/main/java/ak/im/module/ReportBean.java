/*
 * Wraps one nested markTagAndReport object, which fastjson fills by matching the JSON keys to its
 * setter names. It holds two parallel groups, one for reporting and one for mark tags, each with a
 * source URL, a hash and the downloaded words; nothing here compares a hash with its words, so
 * keeping them in step is up to callers.
 */
package ak.im.module;

/**
 * The risk strategy from the global configuration (JSON read with fastjson): where to download the
 * report and mark-tag word lists, their hashes, and the words once downloaded.
 */
public class ReportBean {

    /**
     * Null until set or parsed; getMarkTagAndReport does not create an empty one, so callers must
     * check for null.
     */
    private markTagAndReport markTagAndReport;

    public markTagAndReport getMarkTagAndReport() {
        return markTagAndReport;
    }

    public void setMarkTagAndReport(markTagAndReport markTagAndReport) {
        this.markTagAndReport = markTagAndReport;
    }

    @Override
    public String toString() {
        return "ReportBean{markTagAndReport=" + markTagAndReport + "}";
    }

    /**
     * Static, so fastjson can build it without an outer ReportBean instance; its lower-case name
     * is used as written in the type of the field above.
     */
    public static class markTagAndReport {
        private String reportMgcFromUrl;
        private String reportMgcHash;
        private String reportWord;
        private String markTagMgcFromUrl;
        private String markTagMgcHash;
        private String markTagWord;

        public String getReportMgcFromUrl() {
            return reportMgcFromUrl;
        }

        public void setReportMgcFromUrl(String reportMgcFromUrl) {
            this.reportMgcFromUrl = reportMgcFromUrl;
        }

        public String getReportMgcHash() {
            return reportMgcHash;
        }

        public void setReportMgcHash(String reportMgcHash) {
            this.reportMgcHash = reportMgcHash;
        }

        public String getReportWord() {
            return reportWord;
        }

        public void setReportWord(String reportWord) {
            this.reportWord = reportWord;
        }

        public String getMarkTagMgcFromUrl() {
            return markTagMgcFromUrl;
        }

        public void setMarkTagMgcFromUrl(String markTagMgcFromUrl) {
            this.markTagMgcFromUrl = markTagMgcFromUrl;
        }

        public String getMarkTagMgcHash() {
            return markTagMgcHash;
        }

        public void setMarkTagMgcHash(String markTagMgcHash) {
            this.markTagMgcHash = markTagMgcHash;
        }

        public String getMarkTagWord() {
            return markTagWord;
        }

        public void setMarkTagWord(String markTagWord) {
            this.markTagWord = markTagWord;
        }

        @Override
        public String toString() {
            // Prints URLs and hashes only; the two word fields are left out of the text.
            return "markTagAndReport{reportMgcFromUrl=" + reportMgcFromUrl + ", reportMgcHash=" + reportMgcHash
                    + ", markTagMgcFromUrl=" + markTagMgcFromUrl + ", markTagMgcHash=" + markTagMgcHash + "}";
        }
    }
}
