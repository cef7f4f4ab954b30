/* Test library: gcc -g -shared -fPIC -O0 -o obj/local/x86_64/libsymbols.so symbols.c; strip -o libs/x86_64/libsymbols.so obj/local/x86_64/libsymbols.so */
static int square(int value) {
    return value * value;
}

int sum_of_squares(int a, int b) {
    return square(a) + square(b);
}
