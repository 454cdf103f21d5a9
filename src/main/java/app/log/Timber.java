/*
 * Keeps a static facade whose debug and error calls go to forestTree, which passes each call on to
 * every Tree in the volatile forest array. Each such Tree turns the call into one message in
 * prepareLog and hands it to its own abstract log method. The base Tree class carries the shared
 * rules for formatting, appended stack traces and the one-shot per-thread tag. forestTree itself
 * overrides only the entry points and never produces output of its own.
 */
package app.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public final class Timber
{
   public static void debug( final String message, final Object... args )
   {
      forestTree.debug( message, args );
   }


   public static void error( final String message, final Object... args )
   {
      forestTree.error( message, args );
   }


   public static void error( final Throwable t )
   {
      forestTree.error( t );
   }


   public abstract static class Tree
   {

      /**
       * A per-thread tag that prepareLog reads once and then clears, so a tag set on a thread
       * applies to that thread's next log call only.
       */
      public final ThreadLocal<String> explicitTag = new ThreadLocal<>();


      public void debug( final String message, final Object... args )
      {
         prepareLog( Log.DEBUG, null, message, args );
      }


      public void error( final String message, final Object... args )
      {
         prepareLog( Log.ERROR, null, message, args );
      }


      public void error( final Throwable t )
      {
         // With a null message and an empty args array, prepareLog logs the stack trace alone as
         // the message.
         prepareLog( Log.ERROR, t, null );
      }



      /**
       * Prints the whole trace into a buffer that starts at 256 chars and grows as needed. The
       * flush makes sure the printed text has reached the StringWriter before it is read.
       */
      public final String getStackTraceString( final Throwable t )
      {
         final StringWriter sw = new StringWriter( 256 );
         final PrintWriter pw = new PrintWriter( sw, /* autoFlush */ false );
         t.printStackTrace( pw );
         pw.flush();
         return sw.toString();
      }


      /**
       * Rules: an empty message counts as null. A null message with no throwable drops the call. A
       * null message with a throwable logs only the trace. String.format runs only when args are
       * non-empty, so "100%" with no args is logged as is. For example, "got %d" with args {3} and
       * a throwable gives "got 3", a newline, then the trace.
       */
      public final void prepareLog( final int priority, final Throwable t, String message, final Object... args )
      {
         final String tag = explicitTag.get();
         if( tag != null )
         {
            // Removing the tag here keeps it from being reused by a later call on the same thread.
            explicitTag.remove();
         }

         if( message != null && message.length() == 0 )
         {
            message = null;
         }

         if( message == null )
         {
            if( t == null )
            {
               return; // Swallow message if it's null and there's no throwable.
            }
            message = getStackTraceString( t );
         }
         else
         {
            if( args != null && args.length > 0 )
            {
               message = String.format( message, args );
            }
            if( t != null )
            {
               message += "\n" + getStackTraceString( t );
            }
         }

         log( priority, tag, message, t );
      }


      public abstract void log( int priority, String tag, String message, Throwable t );
   }


   public static final List<Tree> trees = new ArrayList<>();

   public static final Tree[] EMPTY_TREES = new Tree[ 0 ];

   /**
    * Being volatile, a new array assigned here is seen by logging threads. Each loop walks
    * whichever array it read at the start.
    */
   public static volatile Tree[] forest = EMPTY_TREES;


   /** Passes every call on to all trees in {@link #forest}. */
   public static final Tree forestTree = new Tree()
   {
      // This override and the two error overrides fan out before prepareLog is reached, so this
      // tree's log is never called on these paths.
      @Override
      public void debug( final String message, final Object... args )
      {
         for( final Tree tree : forest )
         {
            tree.debug( message, args );
         }
      }


      @Override
      public void error( final String message, final Object... args )
      {
         for( final Tree tree : forest )
         {
            tree.error( message, args );
         }
      }


      @Override
      public void error( final Throwable t )
      {
         for( final Tree tree : forest )
         {
            tree.error( t );
         }
      }


      @Override
      public void log( final int priority, final String tag, final String message, final Throwable t )
      {
         // Reached only if prepareLog is called on forestTree directly.
         throw new AssertionError( "Missing override for log method." );
      }
   };

}
