// Stand-in for the support library's request-code check on activities that implement it.
package compat;

public interface RequestCodeValidator {
    void validateRequestCode(int requestCode);
}
