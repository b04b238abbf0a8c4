package kpop.dutacristian;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Reads tag metadata from an asset file off the UI thread and hands the result to the listener on
 * the UI thread.
 */
public final class MetadataLoadTask extends AsyncTask
  implements BackgroundTask
{
  private MetadataLoadListener callback;

  public MetadataLoadTask(MetadataLoadListener paramListener)
  {
    this.callback = paramListener;
  }

  /**
   * Only the first descriptor is used. A null first entry or any failure gives
   * TrackMetadata.empty() instead of throwing.
   */
  private static TrackMetadata extractMetadata(AssetFileDescriptor... arrayOfAssetFileDescriptor)
  {
    if (arrayOfAssetFileDescriptor[0] != null)
    {
      MediaMetadataRetriever localMediaMetadataRetriever = new MediaMetadataRetriever();
      try
      {
        AssetFileDescriptor localAssetFileDescriptor = arrayOfAssetFileDescriptor[0];
        // Offset and length confine reading to this asset inside a packed file.
        localMediaMetadataRetriever.setDataSource(localAssetFileDescriptor.getFileDescriptor(), localAssetFileDescriptor.getStartOffset(), localAssetFileDescriptor.getLength());
        // Keys come from MediaMetadataRetriever: 7 is title, 1 album, 8 year, 9 duration and 6
        // genre.
        TrackMetadataBuilder localBuilder = new TrackMetadataBuilder().title(localMediaMetadataRetriever.extractMetadata(7));
        String str1;
        // Artist (2) is preferred, with album artist (13) used when artist is missing.
        if (localMediaMetadataRetriever.extractMetadata(2) != null)
          str1 = localMediaMetadataRetriever.extractMetadata(2);
        else
          str1 = localMediaMetadataRetriever.extractMetadata(13);
        return localBuilder.artist(str1).album(localMediaMetadataRetriever.extractMetadata(1)).year(localMediaMetadataRetriever.extractMetadata(8)).duration(localMediaMetadataRetriever.extractMetadata(9)).genre(localMediaMetadataRetriever.extractMetadata(6)).build();
      }
      catch (IllegalArgumentException localIllegalArgumentException)
      {
        localIllegalArgumentException.printStackTrace();
      }
      catch (RuntimeException localRuntimeException)
      {
        localRuntimeException.printStackTrace();
      }
      finally
      {
        // The retriever is released on every path, including after a successful return.
        try
        {
          localMediaMetadataRetriever.release();
        }
        catch (java.io.IOException localIOException)
        {
          localIOException.printStackTrace();
        }
      }
    }
    return TrackMetadata.empty();
  }

  @Override
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    return extractMetadata((AssetFileDescriptor)paramArrayOfObject[0]);
  }

  @Override
  protected final void onCancelled()
  {
    // Dropping the listener keeps a cancelled task from delivering a result.
    this.callback = null;
  }

  @Override
  protected final void onPostExecute(Object paramObject)
  {
    TrackMetadata localMetadata = (TrackMetadata)paramObject;
    // Both checks are needed, because cancellation can happen after the background work has
    // finished.
    if ((isCancelled()) || (this.callback == null))
      return;
    this.callback.onMetadataLoaded(localMetadata);
  }
}
