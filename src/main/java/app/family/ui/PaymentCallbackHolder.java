package app.family.ui;

import com.sollator.fragment.CreateWayPointFragment;

/**
 * Declares no methods of its own and only carries the parent reference.
 */
public class PaymentCallbackHolder implements c4.b_2.b_3 {

    public final CreateWayPointFragment parent;

    public PaymentCallbackHolder(CreateWayPointFragment parent) {
        this.parent = parent;
    }
}
