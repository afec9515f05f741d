/*
 * Declares a callback that is handed a deferred task producing an object.
 */
package callbacks;

public interface Callback {
   Object invoke(Task task);

   public interface Task {
      Object execute();
   }
}
