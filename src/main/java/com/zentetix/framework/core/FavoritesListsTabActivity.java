package com.zentetix.framework.core;

/**
 * Screen of the "favoritesliststabactivity" and "favoritessectionslistactivity" controllers,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class FavoritesListsTabActivity extends ComponentContainer {

}
