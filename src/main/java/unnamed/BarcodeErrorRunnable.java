/*
 * Shows or hides a BarcodeActivity's error text as a Runnable, choosing the action by a mode fixed
 * at construction; the target is cast to BarcodeActivity when run, so another type throws
 * ClassCastException.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import bd.gov.nidw.nid.wallet.activities.BarcodeActivity;

import kotlin.jvm.internal.Intrinsics;

public final class BarcodeErrorRunnable implements Runnable
{
    public final int mode;
    public final Object target;
    
    public BarcodeErrorRunnable(final int mode, final Object target) {
        this.mode= mode;
        this.target = target;
    }
    
    // Mode 0 shows the decode error, mode 1 hides it.
    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                ((BarcodeActivity)this.target).logAnalyticsEvent("error_decode");

                // The analytics event is logged before the view check, so it is recorded even when
                // the view is uninitialized.
                final TextView errorView = ((BarcodeActivity)this.target).errorTextView;

                if (errorView != null) {
                    errorView.setVisibility(View.VISIBLE);
                    return;
                }

                // A null view throws UninitializedPropertyAccessException naming errorTextView.
                Intrinsics.throwUninitializedPropertyAccessException("errorTextView");
                // Not reached, since the call above always throws; it only ends the branch.
                throw null;
            }
            // Unlike mode 0, hiding logs no analytics event.
            case 1: {
                final TextView errorView = ((BarcodeActivity)this.target).errorTextView;

                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                    return;
                }

                Intrinsics.throwUninitializedPropertyAccessException("errorTextView");
                throw null;
            }
            default:
                // Any mode other than 0 or 1 throws NullPointerException.
                throw null;
        }
    }
}
