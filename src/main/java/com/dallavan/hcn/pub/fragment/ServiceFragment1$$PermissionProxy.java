/*
 * Routes permission results for ServiceFragment1: request code 5 goes to its permissiongranted or
 * permissiondenied method, and any other code is ignored. needShowRationale always returns false,
 * so rationale is left empty.
 */
package com.dallavan.hcn.pub.fragment;

import zzj.library.PermissionProxy;

public class ServiceFragment1$$PermissionProxy implements PermissionProxy<ServiceFragment1>
{

    @Override
    public void denied(ServiceFragment1 target, int requestCode)
    {
        switch (requestCode)
        {
            case 5:
                target.permissiondenied();
                break;
        }
    }

    @Override
    public void granted(ServiceFragment1 target, int requestCode)
    {
        switch (requestCode)
        {
            case 5:
                target.permissiongranted();
                break;
        }
    }

    @Override
    public boolean needShowRationale(int requestCode)
    {
        return false;
    }

    @Override
    public void rationale(ServiceFragment1 target, int requestCode)
    {

    }
}
