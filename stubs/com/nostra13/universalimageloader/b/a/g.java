// Stand-in: Universal Image Loader's QueueProcessingType under the shrunk name b.a.g; handed on as the
// served core.assist.QueueProcessingType of the same name.
package com.nostra13.universalimageloader.b.a;

public enum g {
    LIFO
}
