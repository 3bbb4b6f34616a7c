package abs.la.dao.rest;

import abs.la.dao.ProductSeqChangeTransaction;

import java.util.List;

/**
 * REST body of uploadProdSeqChgsLA.
 * Sent as JSON with the field names; the SOAP mode reads the transactions back (UploadCustomerDataWebService).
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

    public List<ProductSeqChangeTransaction> getPscTransactions() {
        return pscTransactions;
    }
}
