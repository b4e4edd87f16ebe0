/*
 * Builds a WallpaperViewModel for one search key and search type, so each list gets its own paged
 * data source.
 */
package app.wallpapers.browse;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ViewModelFactory implements ViewModelProvider.Factory {
    private final String searchKey;
    private final int searchType;

    public ViewModelFactory(String searchKey, int searchType) {
        this.searchKey = searchKey;
        this.searchType = searchType;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Ignores modelClass and always builds a WallpaperViewModel from the stored key and type.
        return (T) new WallpaperViewModel(searchKey, searchType);
    }
}
