/* Native code of the example app: ndk-build puts its library at obj/local/<abi>/ and libs/<abi>/. */
static int greeting_length(const char *name) {
    int length = 0;
    while (name[length] != '\0') {
        length++;
    }
    return length;
}

int greeting_size(const char *name) {
    return 7 + greeting_length(name);
}
