/*
 * A Result subtype that carries a list of DocumentFetchEntity entries in doc_list; the list stays
 * null until setDoc_list is called.
 */
package cn.com.sollelor.obbetia.result;

import java.util.List;

public class DocumentFetchResult extends Result {
    private List<DocumentFetchEntity> doc_list;

    public List<DocumentFetchEntity> getDoc_list() {
        return doc_list;
    }

    public void setDoc_list(List<DocumentFetchEntity> doc_list) {
        this.doc_list = doc_list;
    }
}
