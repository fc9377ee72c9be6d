/*
 * Holds the section and layer-info lengths that writeTo computes before writing.
 */
package com.symeto.writer;

final class LengthInfo {

    int sectionLength;
    int layerInfoLength;

}
