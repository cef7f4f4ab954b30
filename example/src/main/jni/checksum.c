/* Native code of the example app: ndk-build puts its library at obj/local/<abi>/ and libs/<abi>/. */
unsigned int checksum_add(unsigned int sum, unsigned char value) {
    return (sum << 5) + sum + value;
}

unsigned int checksum_of(const unsigned char *data, int size) {
    unsigned int sum = 5381;
    for (int i = 0; i < size; i++) {
        sum = checksum_add(sum, data[i]);
    }
    return sum;
}
