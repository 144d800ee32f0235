// Small replacement of a library item with a public value.
package m5;

public class f_2 {
   public Object T;
}
