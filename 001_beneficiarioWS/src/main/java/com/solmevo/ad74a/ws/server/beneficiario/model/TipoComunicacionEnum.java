package com.solmevo.ad74a.ws.server.beneficiario.model;

/**
 * Tipo de mensaje recibido por el WebService, uno por operación.
 */
public enum TipoComunicacionEnum {
	ES_BENEFICIARIO,
	DATOS_BENEFICIARIO
}
