/*
 * Declares an empty class with no fields or behaviour.
 */
package com.velneria.technologies.general.SnowCommon.common;

public class Mainform_Load  {
}
