/*
 * Immutable value for one label field: its key, element type, label and value text, styling flags,
 * alignment, optional position and size, and line orientation. equals and hashCode cover all
 * thirteen properties, so two instances built from equal arguments are equal and hash alike.
 * toString lists the properties in declaration order.
 */
package printing;

import kotlin.jvm.internal.Intrinsics;

public final class LabelPrintField {
   /**
    * The String properties are dereferenced in equals and hashCode without null checks, so they
    * must not be null there; only the Double properties may be null.
    */
   public final String key;
   public final String elementType;
   public final String label;
   public final String value;
   /**
    * fontSize, x, y, width and height may be null; equals treats two nulls as equal, and hashCode
    * counts null as 0.
    */
   public final Double fontSize;
   public final boolean bold;
   public final boolean underline;
   public final String alignment;
   public final Double x;
   public final Double y;
   public final Double width;
   public final Double height;
   public final String lineOrientation;

   public LabelPrintField(String key, String elementType, String label, String value, Double fontSize, boolean bold, boolean underline, String alignment, Double x, Double y, Double width, Double height, String lineOrientation) {
      this.key = key;
      this.elementType = elementType;
      this.label = label;
      this.value = value;
      this.fontSize = fontSize;
      this.bold = bold;
      this.underline = underline;
      this.alignment = alignment;
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      this.lineOrientation = lineOrientation;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof LabelPrintField)) {
         return false;
      }
      LabelPrintField that = (LabelPrintField) other;
      // The cheaper string comparisons run first and return early on the first mismatch.
      if (!this.key.equals(that.key) || !this.elementType.equals(that.elementType) || !this.label.equals(that.label) || !this.value.equals(that.value)) {
         return false;
      }
      // Nullable Doubles go through Intrinsics.areEqual instead of a direct equals.
      if (!Intrinsics.areEqual(this.fontSize, that.fontSize)) {
         return false;
      }
      if (this.bold != that.bold || this.underline != that.underline || !this.alignment.equals(that.alignment)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.x, that.x) || !Intrinsics.areEqual(this.y, that.y) || !Intrinsics.areEqual(this.width, that.width) || !Intrinsics.areEqual(this.height, that.height)) {
         return false;
      }
      return this.lineOrientation.equals(that.lineOrientation);
   }

   @Override
   public final int hashCode() {
      // Each step adds the next property's hash and multiplies by 31. For example, with only two
      // properties whose hashes are 1 and 2, the result would be 1*31+2 = 33. Overflow simply
      // wraps around in int arithmetic.
      int result = this.key.hashCode() * 31;
      result = (result + this.elementType.hashCode()) * 31;
      result = (result + this.label.hashCode()) * 31;
      result = (result + this.value.hashCode()) * 31;
      // Double.hashCode and Double.equals both tell 0.0 from -0.0, so these values stay consistent
      // between equals and hashCode.
      result = (result + (this.fontSize == null ? 0 : this.fontSize.hashCode())) * 31;
      result = (result + Boolean.hashCode(this.bold)) * 31;
      result = (result + Boolean.hashCode(this.underline)) * 31;
      result = (result + this.alignment.hashCode()) * 31;
      result = (result + (this.x == null ? 0 : this.x.hashCode())) * 31;
      result = (result + (this.y == null ? 0 : this.y.hashCode())) * 31;
      result = (result + (this.width == null ? 0 : this.width.hashCode())) * 31;
      result = (result + (this.height == null ? 0 : this.height.hashCode())) * 31;
      return result + this.lineOrientation.hashCode();
   }

   @Override
   public final String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("LabelPrintField(key=").append(this.key).append(", elementType=").append(this.elementType).append(", label=").append(this.label).append(", value=").append(this.value).append(", fontSize=").append(this.fontSize).append(", bold=").append(this.bold).append(", underline=").append(this.underline).append(", alignment=").append(this.alignment).append(", x=").append(this.x).append(", y=").append(this.y).append(", width=").append(this.width).append(", height=").append(this.height).append(", lineOrientation=");
      sb.append(this.lineOrientation);
      sb.append(")");
      return sb.toString();
   }
}
