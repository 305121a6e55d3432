/*
 * Subclass of PlasticineInitializer that adds nothing, so it behaves exactly as its parent.
 */
package tcdc.da4;

import tcdc.da4.application.PlasticineInitializer;

public class TestCaseApplicationInitalizer extends PlasticineInitializer {
	
}
