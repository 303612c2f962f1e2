/*
 * Saves each received message as a MENSAJE_RECIBIDO row holding its operation type, the raw XML
 * and the reception time, through the injected JdbcTemplate.
 */
package com.solmevo.ad74a.ws.server.beneficiario.service;

import com.solmevo.ad74a.ws.server.beneficiario.model.TipoComunicacionEnum;

import java.sql.Timestamp;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Guarda cada mensaje recibido, con su tipo y la hora de recepción, para poder procesarlo.
 */
@Service
public class BeneficiarioProccesService {

	private static final String INSERT_MENSAJE = "INSERT INTO MENSAJE_RECIBIDO (TIPO_COMUNICACION, XML_RECIBIDO, FECHA_RECEPCION) VALUES (?, ?, ?)";

	@Autowired
	private JdbcTemplate jdbcTemplate;

	public void proccesMessage(TipoComunicacionEnum tipoComunicacion, String xmlRecibido) {
		// The type is stored as its enum constant name, and the timestamp is taken from the clock
		// at insert time; a null type throws before anything is inserted.
		jdbcTemplate.update(INSERT_MENSAJE, tipoComunicacion.name(), xmlRecibido, new Timestamp(System.currentTimeMillis()));
	}
}
