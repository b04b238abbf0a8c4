/*
 * Reads title, artist, album, year, duration and genre from an asset file descriptor on a
 * background thread with MediaMetadataRetriever. It builds a TrackMetadata from them and passes it
 * to the listener on the main thread. Cancelling the task drops the listener, and onPostExecute
 * also checks isCancelled, so a cancelled load never reaches the listener.
 */
package kpop.dutacristian;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataLoadTask extends AsyncTask
  implements BackgroundTask
{
  private MetadataLoadListener callback;

  public MetadataLoadTask(MetadataLoadListener listener)
  {
    this.callback = listener;
  }

  /**
   * Only the first descriptor is used. A null descriptor, or a retriever failure caught as
   * IllegalArgumentException or another RuntimeException, returns TrackMetadata.empty() instead of
   * null.
   */
  private static TrackMetadata extractMetadata(AssetFileDescriptor... descriptors)
  {
    if (descriptors[0] != null)
    {
      MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      try
      {
        AssetFileDescriptor descriptor = descriptors[0];
        // The start offset and length limit reading to the asset's own slice of the file
        // descriptor. This matters when the asset sits inside a larger file.
        retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
        TrackMetadataBuilder builder = new TrackMetadataBuilder().title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
        String artist;
        // Artist is preferred, with album artist used when artist is missing.
        if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null)
          artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        else
          artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
        return builder.artist(artist).album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      catch (RuntimeException e)
      {
        e.printStackTrace();
      }
      finally
      {
        try
        {
          // The retriever is released in finally, whether extraction succeeded or threw.
          retriever.release();
        }
        catch (java.io.IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    return TrackMetadata.empty();
  }

  @Override
  protected final Object doInBackground(Object[] params)
  {
    // params[0] must be an AssetFileDescriptor, or the cast throws. Any further params are
    // ignored.
    return extractMetadata((AssetFileDescriptor)params[0]);
  }

  @Override
  protected final void onCancelled()
  {
    this.callback = null;
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    TrackMetadata metadata = (TrackMetadata)result;
    if ((isCancelled()) || (this.callback == null))
      return;
    this.callback.onMetadataLoaded(metadata);
  }
}
