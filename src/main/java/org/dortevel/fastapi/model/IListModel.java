package org.dortevel.fastapi.model;

/**
 * A paged result: tells the index of the page it holds.
 */
public interface IListModel {
    int onGetPageIndex();
}
