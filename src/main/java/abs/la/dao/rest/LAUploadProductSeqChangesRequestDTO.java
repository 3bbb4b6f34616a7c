package abs.la.dao.rest;

import abs.la.dao.ProductSeqChangeTransaction;

import java.util.List;

/**
 * REST body of uploadProdSeqChgsLA.
 * Sent as JSON with the field names; only the setters are called.
 */
public class LAUploadProductSeqChangesRequestDTO {

    private LAMobileDeviceInfoDTO mobileDeviceInfo;

    private List<ProductSeqChangeTransaction> pscTransactions;

    public void setMobileDeviceInfo(LAMobileDeviceInfoDTO mobileDeviceInfo) {
        this.mobileDeviceInfo = mobileDeviceInfo;
    }

    public void setPscTransactions(List<ProductSeqChangeTransaction> pscTransactions) {
        this.pscTransactions = pscTransactions;
    }
}
