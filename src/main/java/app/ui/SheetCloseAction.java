/*
 * Shared end callback whose invoke calls the empty dismiss and returns Unit, so passing it as
 * onEnd adds no action.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SheetCloseAction extends Lambda implements Function0 {
    public static final SheetCloseAction instance = new SheetCloseAction();

    SheetCloseAction() {
        super(0);
    }

    public final void dismiss() {
    }

    @Override
    public Object invoke() {
        dismiss();
        return Unit.INSTANCE;
    }
}
