/*
 * Page-turning contract: request the page after or before the cached range.
 */
package yx.ListPage;

public interface IPageFunction {
    void nextPage();
    void prePage();
}
