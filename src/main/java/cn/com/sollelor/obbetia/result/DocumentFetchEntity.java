/*
 * Holds one document's doc_md5 string, set and read through plain accessors.
 */
package cn.com.sollelor.obbetia.result;

public class DocumentFetchEntity {
    private String doc_md5;

    public String getDoc_md5() {
        return doc_md5;
    }

    public void setDoc_md5(String doc_md5) {
        this.doc_md5 = doc_md5;
    }
}
