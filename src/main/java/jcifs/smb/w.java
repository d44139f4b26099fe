/*
 * Subclass of b_2 whose constructor passes the session up and sets g to 116, and whose overrides
 * of n, o, p and q all return 0 without touching the array.
 */
package jcifs.smb;

class w extends b_2
{
    w(final r session) {
        super(session);
        this.g = 116;
    }
    
    @Override
    int n(final byte[] array, final int n) {
        return 0;
    }
    
    @Override
    int o(final byte[] array, final int n) {
        return 0;
    }
    
    @Override
    int p(final byte[] array, final int n) {
        return 0;
    }
    
    @Override
    int q(final byte[] array, final int n) {
        return 0;
    }
    
    @Override
    public String toString() {
        return new String(super.toString() + "");
    }
}
