/*
 * Job priority levels; the job queue runs higher values ahead of lower ones.
 */
package com.elrotro.mgarden.job;

public interface Priority {
    int LOW = 0;
    int MID = 500;
    int HIGH = 1000;
}
