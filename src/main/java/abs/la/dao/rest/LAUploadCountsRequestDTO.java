package abs.la.dao.rest;

import abs.la.dao.CountTransaction;

import java.util.List;

/**
 * REST body of uploadCountsLA.
 * Sent as JSON with the field names; the SOAP mode reads the transactions
 * and confirm-orders back (UploadCustomerDataWebService).
 */
public class LAUploadCountsRequestDTO {

    private LAMobileDeviceInfoDTO mobileDeviceInfo;

    private long webUser;

    private List<CountTransaction> countTransactions;

    private boolean confirmOrders;

    public void setMobileDeviceInfo(LAMobileDeviceInfoDTO mobileDeviceInfo) {
        this.mobileDeviceInfo = mobileDeviceInfo;
    }

    public void setWebUser(long webUser) {
        this.webUser = webUser;
    }

    public void setCountTransactions(List<CountTransaction> countTransactions) {
        this.countTransactions = countTransactions;
    }

    public void setConfirmOrders(boolean confirmOrders) {
        this.confirmOrders = confirmOrders;
    }

    public List<CountTransaction> getCountTransactions() {
        return countTransactions;
    }

    public boolean isConfirmOrders() {
        return confirmOrders;
    }
}
