/*
 * Lists the symbologies the encoders handle; as a ParseOwner, each value tags the ParseOptions an
 * encoder builds.
 */
package barcode;

import app.model.ParseOwner;

/**
 * The barcode formats the writers draw.
 */
public enum BarcodeFormat implements ParseOwner {
    CODE_128,
    CODE_39,
    ECODE_39,
    CODE_93,
    CODABAR,
    ITF,
    ITF_14,
    CHINA_POST,
    MATRIX_25,
    INDUSTRIAL_25,
    EAN_13,
    EAN_8,
    UPC_A,
    UPC_E,
    ISBN,
    QR_CODE
}
