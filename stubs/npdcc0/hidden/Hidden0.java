// Stand-in for a code protector's runtime (not rebuilt here): the class set-up that the protector's
// library would run for a protected class. That library is not here: this does nothing.
package npdcc0.hidden;

public class Hidden0 {
    public static void special_clinit_1_320(Class<?> clazz) {
    }
}
