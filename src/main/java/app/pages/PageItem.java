/*
 * Record that PageManager keeps for one page slot: the page class to build, an optional intent to
 * hand to the page, and the built instance with a created flag that is set once construction
 * succeeds.
 */
package app.pages;

import android.content.Intent;

public class PageItem {

    public Class<?> pageClass;
    public Intent intent = null;

    public Class<?> getPageClass() {
        return pageClass;
    }

    public BasePage getPage() {
        return page;
    }

    public boolean isCreated() {
        return created;
    }

    /**
     * The page type argument is not stored.
     */
    public PageItem(String pageType) {
        created = false;
    }

    public PageItem setPageClass(Class<?> c) {
        this.pageClass = c;
        return this;
    }

    public boolean created = false;
    public BasePage page = null;

    public void setPage(BasePage page) {
        this.page = page;
    }

    public Intent getIntent() {
        return this.intent;
    }

    public void setCreated(boolean created) {
        this.created = created;
    }

}
