/*
 * Management interface for the engine; it adds nothing to Serviceable.
 */
package com.dalvatec.procmgr.ejb;

import mellano.epi.management.Serviceable;

public abstract interface CpmEngineMBean
      extends Serviceable
{
}
