/*
 * The contract between the feed tasks and whatever starts them: a fetch request, then a cancel or
 * a result callback. The methods are generic per call, so T is chosen by each caller and
 * implementations cast the arguments to the types they expect.
 */
package com.obvavia.renegaderaces.activities.interfaces;

/**
 * What fetches and shows feed (Feedinator) files: it starts a fetch of a file of a feed folder,
 * and gets the outcome of the feed tasks (GetFeedinatorFileAsyncTask, GetFeedinatorPhotosAsyncTask).
 */
public interface FeedinatorInterface {

	/**
	 * Fetches the file of the folder (below the content server's Feeds/), telling the delegate
	 * (may be null); the operation id comes back in the result.
	 */
	<T> void startFeedinatorFetch(T directory, T fileName, FeedinatorInterface delegate, Long operationId,
			boolean checkForModified);

	/** The task ended without a result; the cause is a GetFeedinatorFileAsyncTask.CancelCode. */
	<T> void feedinatorCancelled(T cancelCode);

	/** The task's FeedinatorInterfaceObject. */
	<T> void feedinatorResults(T results);

	/**
	 * A feed task's result: the operation id it was started with, its text (the saved file's
	 * path, or the slideshow's JavaScript) and the server's Last-Modified of a fetched file.
	 */
	class FeedinatorInterfaceObject {
		/**
		 * The operationId given to startFeedinatorFetch, letting the caller match a result to its
		 * request.
		 */
		public Long id;
		public String resultString;
		public String lastModifiedDateString;
	}
}
