/*
 * Loader callback: fetch page pageNo and hand it back through page.
 */
package yx.ListPage;

public interface IPageLoad {

     void load(ISetPageInfor page,int pageNo);
}
