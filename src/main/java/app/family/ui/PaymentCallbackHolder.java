package app.family.ui;

/**
 * Declares no methods of its own and only carries the parent reference.
 */
public class PaymentCallbackHolder implements c4.b_2.b_3 {

    public final ParentScreen parent;

    public PaymentCallbackHolder(ParentScreen parent) {
        this.parent = parent;
    }
}
