package abs.la.dao.rest;

import abs.la.dao.OccupationLevelTransaction;

import java.util.List;

/**
 * REST body of uploadOccLevelsLA.
 * Sent as JSON with the field names; the SOAP mode reads the transactions back (UploadCustomerDataWebService).
 */
public class LAUploadOccLevelsRequestDTO {

    private LAMobileDeviceInfoDTO mobileDeviceInfo;

    private List<OccupationLevelTransaction> olTransactions;

    public void setMobileDeviceInfo(LAMobileDeviceInfoDTO mobileDeviceInfo) {
        this.mobileDeviceInfo = mobileDeviceInfo;
    }

    public void setOlTransactions(List<OccupationLevelTransaction> olTransactions) {
        this.olTransactions = olTransactions;
    }

    public List<OccupationLevelTransaction> getOlTransactions() {
        return olTransactions;
    }
}
