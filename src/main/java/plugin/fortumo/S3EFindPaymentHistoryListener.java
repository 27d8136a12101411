package plugin.fortumo;

/** A payment history comes as a service response with its payments, as a service look-up does. */
public class S3EFindPaymentHistoryListener extends S3EFindServiceListener {
    /**
     * History answers arrive unchanged through the inherited onServiceResponse.
     */
    public S3EFindPaymentHistoryListener(S3ELoader loader, int user) {
        super(loader, user);
    }
}
