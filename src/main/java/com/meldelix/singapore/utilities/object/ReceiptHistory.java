/*
 * Carries one receipt entry (its outlet, status, points, date, receipt number and ID) as a mutable
 * holder filled by the constructor or by setters.
 */
package com.meldelix.singapore.utilities.object;

public class ReceiptHistory {

    private String point;
    /**
     * Status is the only int field. Points stay a String, so nothing here checks or converts
     * either value.
     */
    private int status;
    private String outletName;
    private String receiptDate;
    private String receiptNo;
    private String receiptID;

    public ReceiptHistory(){}

    /**
     * The parameter order (outlet name, status, point, date, number, ID) differs from the field
     * order, so callers must follow this list and not the declarations.
     */
    public ReceiptHistory(String outletName, int status, String point, String receiptDate, String receiptNo, String receiptID) {
        this.outletName = outletName;
        this.status = status;
        this.point = point;
        this.receiptDate = receiptDate;
        this.receiptNo = receiptNo;
        this.receiptID = receiptID;
    }

    public int getStatus() {
        return status;
    }

    public String getOutletName() {
        return outletName;
    }

    public String getPoint() {
        return point;
    }

    public String getReceiptDate() {
        return receiptDate;
    }

    public String getReceiptID() {
        return receiptID;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setOutletName(String outletName) {
        this.outletName = outletName;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public void setReceiptDate(String receiptDate) {
        this.receiptDate = receiptDate;
    }

    public void setReceiptID(String receiptID) {
        this.receiptID = receiptID;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
