/*
 * Callback interface for receiving a subscription, items of type T, an error or completion.
 */
package app.reactive;

public interface Subscriber<T>
{
   void onSubscribe(Subscription s);
   void onNext(T item);
   void onError(Throwable t);
   void onComplete();
}
