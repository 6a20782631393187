package presenter;

/**
 * Loads the articles of an article list screen (ArticleListFragment) page by page.
 */
public interface ArticleListPresenter {
    /** Loads the first page again. */
    void loadArticles();

    /** Loads the page after the last one loaded, unless the last page was empty. */
    void loadNextPage();

    /** Stops the requests running for the screen. */
    void destroy();
}
