package app.model;

/**
 * What a parsed value belongs to, such as a barcode format; ParseOptions keeps it as its owner.
 */
public interface ParseOwner {
}
