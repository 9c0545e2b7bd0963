/*
 * RC4 keystream: the constructor runs the key schedule over a 256-entry permutation, and nextInt
 * packs four successive output bytes into an int, least significant first.
 */
package nothing;

public final class Rc4Stream {
    private int[] state = new int[256];
    private int idxI = 0;
    private int idxJ = 0;

    private void swap(int x, int y) {
        int temp = state[x];
        state[x] = state[y];
        state[y] = temp;
    }

    public Rc4Stream(byte[] key) {
        for (int i = 0; i < 256; i++) {
            state[i] = i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            // Masking keeps j in 0..255 even with negative key bytes.
            j = j + state[i] + key[i % key.length] & 0xFF;
            swap(i, j);
        }
    }

    private int nextByte() {
        idxI = idxI + 1 & 0xFF;
        idxJ = idxJ + state[idxI] & 0xFF;
        swap(idxI, idxJ);
        int t = state[idxI] + state[idxJ] & 0xFF;
        return state[t];
    }

    public final int nextInt() {
        return nextByte() + (nextByte() << 8) + (nextByte() << 16) + (nextByte() << 24);
    }
}
