/*
 * Adds no fields or methods to BaseCmd, so an instance carries only what BaseCmd itself defines.
 */
package com.zenlalio.mrec.comm.cmdparser.streams;

import com.zenlalio.mrec.comm.cmdparser.BaseCmd;

public class DefaultParams extends BaseCmd{
}
