// Stand-in for Diegesis's DiegesisParticles (stubs/, not the real class).
package com.pockyl.diegesis.api.client;

public enum DiegesisParticles { BUBBLE, DROPLET }
