/* Stand-in for the platform's enum FieldType, with the constant used here. */
package kd.bos.mservice.attachment;

public enum FieldType {
    Image
}
