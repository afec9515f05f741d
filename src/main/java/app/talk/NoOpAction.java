/*
 * A shared, stateless zero-argument Kotlin callback that does nothing and returns Unit, for calls
 * that require an action.
 */
package app.talk;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// no-op callback
final class NoOpAction extends Lambda implements Function0 {
  public static final NoOpAction INSTANCE = new NoOpAction();

  NoOpAction() {
    super(0);
  }

  public final void run() {}

  @Override
  public Object invoke() {
    run();
    return Unit.INSTANCE;
  }
}
