package abs.la.dao.rest;

import abs.la.dao.ScanTransaction;

import java.util.List;

/**
 * REST body of uploadScansLA.
 * Sent as JSON with the field names; the SOAP mode reads the transactions back (UploadCustomerDataWebService).
 */
public class LAUploadScanRequestDTO {

    private LAMobileDeviceInfoDTO mobileDeviceInfo;

    private List<ScanTransaction> scanTransactions;

    public void setMobileDeviceInfo(LAMobileDeviceInfoDTO mobileDeviceInfo) {
        this.mobileDeviceInfo = mobileDeviceInfo;
    }

    public void setScanTransactions(List<ScanTransaction> scanTransactions) {
        this.scanTransactions = scanTransactions;
    }

    public List<ScanTransaction> getScanTransactions() {
        return scanTransactions;
    }
}
