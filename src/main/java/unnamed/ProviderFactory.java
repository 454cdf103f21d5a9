package unnamed;

import app.download.fragment.DownloadFragment;
import app.download.fragment.DownloadedItemsFragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * A Kotlin Function0 whose invoke() builds a new fragment chosen by index: 0 gives
 * DownloadFragment, while 1 and 2 give DownloadedItemsFragment with false and true.
 */
public final class ProviderFactory extends Lambda<Object> implements Function0<Object>
{
   @Override
   public final Object invoke()
   {
      switch( this.index )
      {
         case 0:
         {
            return new DownloadFragment();
         }
         case 1:
         {
            return new DownloadedItemsFragment( false );
         }
         case 2:
         {
            return new DownloadedItemsFragment( true );
         }
         default:
         {
            // Throwing null raises a NullPointerException for any index other than 0, 1 or 2.
            throw null;
         }
      }
   }


   public ProviderFactory( final int index )
   {
      // The 0 passed to Lambda is the arity, matching a Function0 with no parameters.
      super( 0 );
      this.index = index;
   }


   /**
    * Fixed at construction, so each instance always builds the same kind of fragment.
    */
   public final int index;

   /**
    * Shared instances; each call to invoke() still returns a new fragment.
    */
   public static final ProviderFactory FIRST = new ProviderFactory( 0 );
   public static final ProviderFactory SECOND = new ProviderFactory( 1 );
   public static final ProviderFactory THIRD = new ProviderFactory( 2 );
}
