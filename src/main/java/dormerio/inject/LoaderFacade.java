package dormerio.inject;

import android.app.LoaderManager;

/**
 * Implemented by generated classes: hands out the callbacks generated for a loader id, for
 * LoaderManager.initLoader. An id with no annotated callbacks gives null.
 */
public interface LoaderFacade {

    <D> LoaderManager.LoaderCallbacks<D> getLoaderCallbacks(int loaderId);
}
