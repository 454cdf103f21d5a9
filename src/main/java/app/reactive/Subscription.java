/*
 * Lets a holder ask for n more items or cancel further delivery.
 */
package app.reactive;

public interface Subscription
{
   void request(long n);
   void cancel();
}
